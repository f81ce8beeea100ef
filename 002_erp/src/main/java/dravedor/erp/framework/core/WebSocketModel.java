/*
 * Each connection to /websocket_erp gets its own instance. On open it binds the user of the
 * current session and registers itself with the data area's WebSocketManager. On close it searches
 * the data areas for a manager holding it and removes itself. A text other than the heartbeat is
 * broadcast to every connection in the current data area's manager, while the heartbeat is echoed
 * to the sender. Writes to one connection go through this object's monitor, and errors other than
 * two known client-disconnect messages go to the service exception policy.
 */
package dravedor.erp.framework.core;

import dravedor.erp.framework.data.DataArea;
import dravedor.erp.framework.data.DataAreaHelper;
import dravedor.erp.framework.data.DataAreaManager;
import dravedor.erp.framework.exception.ERPException;
import dravedor.erp.framework.exception.ERPExceptionType;
import dravedor.erp.framework.exception.ExceptionConstants;
import dravedor.erp.framework.exception.ExceptionPolicy;
import dravedor.erp.framework.logging.Logger;
import dravedor.erp.framework.security.UserSession;

import java.io.IOException;
import java.util.Collection;
import java.util.Set;

import javax.websocket.EndpointConfig;
import javax.websocket.OnClose;
import javax.websocket.OnError;
import javax.websocket.OnMessage;
import javax.websocket.OnOpen;
import javax.websocket.Session;
import javax.websocket.server.ServerEndpoint;

@ServerEndpoint(value = "/websocket_erp",configurator=WebSocketHttpSessionConfigurator.class)
public class WebSocketModel {

    private static Logger log = Logger.getLogger(WebSocketModel.class);

    // 与某个客户端的连接会话，需要通过它来给客户端发送数据
    private Session session;

    public String getUserId() {
        return userId;
    }

    /**
     * Set only when onOpen finds a user session, and null otherwise.
     */
    private String userId;

    public String getUserSessionId() {
        return userSessionId;
    }

    private String userSessionId;

    /**
     * 连接建立成功调用的方法
     */
    @OnOpen
    public void onOpen(Session session,EndpointConfig config) {
        //将EndpointConfig存储到ThreadLocal中，方便后面获取userSession，判断正确性
        WebSocketContextHolder.setEndpointConfig(config);
        
        // Without a logged-in user the method returns before registering, so this connection never
        // receives broadcasts.
        UserSession userSession = UserSession.current();
        if (userSession == null) {
            return;
        }
        userId = userSession.getUserId();
        userSessionId = userSession.getUserSessionId();
        this.session = session;
        //加入到set中
        DataAreaHelper.getInstance(WebSocketManager.class).addWebSocket(this);
        log.debug("连接open：" + userId + "," + userSessionId);
        log.debug("当前webSocket连接数：" + DataAreaHelper.getInstance(WebSocketManager.class).getWebSocketSet().size());
    }

    /**
     * 连接关闭调用的方法
     */
    @OnClose
    public void onClose() {
        //从各账套中查找登记了该连接的WebSocketManager实例
        WebSocketManager manager = null;
        // Each data area's manager is stored as a named instance under the data area's name; the
        // loop stops at the first manager whose set holds this connection.
        Collection<DataArea> dataAreas = ObjectContainer.getInstance(DataAreaManager.class).getDataAreas();
        for(DataArea dataArea : dataAreas){
            manager = ObjectContainer.getInstance(WebSocketManager.class, dataArea.getName());
            if(manager != null && manager.getWebSocketSet().contains(this)){
                break;
            }
        }
        if(manager != null){
            manager.removeWebSocket(this);//从set中删除
            //移除ThreadLocal中的endpointConfig
            WebSocketContextHolder.setEndpointConfig(null);
            log.debug("连接close：" + userId + "," + userSessionId);
            log.debug("当前webSocket连接数：" + manager.getWebSocketSet().size());
        }else{
            // Reached when the loop ends with manager null, for example when there are no data
            // areas or the last data area has no manager.
            throw new ERPException(ERPExceptionType.WARN,"WebSocketManager null" + " onClose");
        }
    }

    /**
     * 收到客户端消息后调用的方法
     *
     * @param message 客户端发送过来的消息
     */
    @OnMessage
    public void onMessage(String message,Session session) {
        log.debug("来自客户端的消息:" + message);
        // The match is exact and case-sensitive; the heartbeat reply goes only to the sender and
        // is not broadcast.
        if("HeartBeat".equals(message)){
            try{
                //与sendMessage同一把锁，避免同一连接并发写
                synchronized(this){
                    session.getBasicRemote().sendText(message);
                }
            }catch(Throwable e){
                log.warn("响应客户端WebSocket心跳请求异常",e);
            }
            return;
        }

        // The broadcast target is the manager of the data area that is current on this thread, and
        // it includes the sender.
        Set<WebSocketModel> webSocketSet =
                DataAreaHelper.getInstance(WebSocketManager.class).getWebSocketSet();
        for(WebSocketModel item : webSocketSet){
            try{
                item.sendMessage(message);
            }catch(Throwable e){
                //单个连接发送失败不影响其他连接
                log.warn("发送WebSocket消息异常",e);
            }
        }
    }

    /**
     * 发生错误时调用
     */
    @OnError
    public void onError(Session session,Throwable error) {
        // These two messages are treated as normal client disconnects and are not reported.
        if(error != null && error.getMessage() != null && (error.getMessage().contains("The client aborted the connection.")||error.getMessage().contains("reading data from the APR/native socket"))){
            return;
        }

        if(error instanceof Exception){
            handleException((Exception)error);
        }else{
            // Non-Exception throwables such as Errors are wrapped so that the policy always
            // receives an Exception.
            handleException(new Exception(error));
        }
    }

    private static void handleException(Exception e){
        try {
            ExceptionPolicy.handleException(e,ExceptionConstants.SERVICE_EXCEPTION_POLICY);
        } catch (Exception e1) {
            // 忽略异常处理过程本身抛出的异常
        }
    }

    /**
     * 通过该方法给客户端发送消息
     * 
     * @param message 发送给客户端的消息
     */
    public synchronized void sendMessage(String message) {
        log.debug("发送消息:" + message);
        try {
            // A closed connection is skipped without error; an IOException from the send is
            // rethrown as ERPException, which onMessage logs for each failing target.
            if (session.isOpen())
                this.session.getBasicRemote().sendText(message);
        } catch (IOException e) {
            //包装为ERPException抛出
            throw new ERPException(e);
        }
    }
}
