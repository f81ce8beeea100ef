/*
 * Process-wide run status held in a single instance. The identifier is a random UUID fixed for the
 * lifetime of the loaded class, so it differs after each restart. The start time stays null until
 * it is set.
 */
package dravedor.erp.framework.core;

import java.util.Date;
import java.util.UUID;

/**
 * 服务器运行状态：本次运行的标识、是否已启动及启动时间
 */
public class ServerStat {

    private static final ServerStat stat = new ServerStat();

    private final String serverStatId = UUID.randomUUID().toString();

    private boolean started;

    private Date serverStartedTime;

    public static ServerStat getStat() {
        return stat;
    }

    public String getServerStatId() {
        return serverStatId;
    }

    public void setStarted(boolean started) {
        this.started = started;
    }

    public Date getServerStartedTime() {
        return serverStartedTime;
    }

    public void setServerStartedTime(Date serverStartedTime) {
        this.serverStartedTime = serverStartedTime;
    }
}
