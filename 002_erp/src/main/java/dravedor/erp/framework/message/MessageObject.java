package dravedor.erp.framework.message;

/**
 * 通过WebSocket发送的消息，以JSON发给客户端
 */
public class MessageObject {
    /** 接收者：用户session id,用户id | 用户session id,用户id；session id为userSessionId时发给该用户的所有连接 */
    public String to;
    /** 为true时发给账套的所有连接 */
    public boolean broadcast;
    /** 消息内容 */
    public Object content;
}
