/*
 * Spring configuration that stores HTTP sessions in Redis through Spring Session. It declares the
 * session settings, a Jedis pool configuration and a connection factory built from that pool.
 * Spring passes the jedisPoolConfig bean into jedisConnectionFactory, and the Redis host, port and
 * password come from the session-configuration section of the platform configuration.
 */
package dravedor.erp.framework.security;

import dravedor.erp.framework.core.DravedorEnvironment;
import dravedor.erp.framework.core.ObjectContainer;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.redis.connection.jedis.JedisConnectionFactory;
import org.springframework.session.data.redis.config.annotation.web.http.EnableRedisHttpSession;
import org.springframework.session.data.redis.config.annotation.web.http.RedisHttpSessionConfiguration;

import redis.clients.jedis.JedisPoolConfig;

/**
 * 关于Redis Session的容器配置
 */
@Configuration
@EnableRedisHttpSession
public class RedisSessionConfiguration {

	@Bean (name = "redisHttpSessionConfiguration")
	public RedisHttpSessionConfiguration redisHttpSessionConfiguration() {
		RedisHttpSessionConfiguration redisHttpSessionConfiguration = new RedisHttpSessionConfiguration();
		// Sessions expire after 1800 seconds, that is 30 minutes, without a request.
		redisHttpSessionConfiguration.setMaxInactiveIntervalInSeconds(1800);
		return redisHttpSessionConfiguration;
	}

	/**
	 * JedisPoolConfig 连接池
	 */
	@Bean(name = "jedisPoolConfig")
	public JedisPoolConfig jedisPoolConfig() {
		// With these settings at most 200 connections exist at once and at most 10 idle ones are
		// kept. A borrower waits up to 5000 ms, that is 5 seconds, for a free connection before
		// failing.
		JedisPoolConfig jedisPoolConfig = new JedisPoolConfig();
		// 最大空闲数
		jedisPoolConfig.setMaxIdle(10);
		// 连接池的最大数据库连接数
		jedisPoolConfig.setMaxTotal(200);
		// 最大建立连接等待时间
		jedisPoolConfig.setMaxWaitMillis(5000);
		// 是否在从池中取出连接前进行检验,如果检验失败,则从池中去除连接并尝试取出另一个
		jedisPoolConfig.setTestOnBorrow(true);
		return jedisPoolConfig;
	}

	/**
	 * JedisConnectionFactory 连接工厂
	 * 
	 * @return JedisConnectionFactory
	 */
	@Bean(name = "jedisConnectionFactory")
	public JedisConnectionFactory jedisConnectionFactory(
			JedisPoolConfig jedisPoolConfig) {
		JedisConnectionFactory jedisConnectionFactory = new JedisConnectionFactory();
		//服务节点hostname
		String hostName = ObjectContainer.getInstance(DravedorEnvironment.class)
				.getConfiguration().getSection("session-configuration")
				.getProperty("dravedor.framework.security.session.redis.hostname");
		jedisConnectionFactory.setHostName(hostName);
		//端口号
		int port = Integer.parseInt(ObjectContainer
				.getInstance(DravedorEnvironment.class).getConfiguration()
				.getSection("session-configuration")
				.getProperty("dravedor.framework.security.session.redis.port"));
		jedisConnectionFactory.setPort(port);
		//密码
		String password = ObjectContainer
				.getInstance(DravedorEnvironment.class).getConfiguration()
				.getSection("session-configuration")
				.getProperty("dravedor.framework.security.session.redis.password");
		// A null password leaves the factory without one, for a Redis server that needs no
		// authentication.
		if (password != null){
			jedisConnectionFactory.setPassword(password);
		}
		//是否使用连接池
		jedisConnectionFactory.setUsePool(true);
		//连接超时时间设置
		jedisConnectionFactory.setTimeout(10000);
		// The connection timeout is 10000 ms, that is 10 seconds. The pool settings take effect
		// because usePool is true.
		jedisConnectionFactory.setPoolConfig(jedisPoolConfig);
		return jedisConnectionFactory;
	}
}
