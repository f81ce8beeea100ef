/*
 * Delivers a message object as JSON to open WebSocket connections. dispatch parses the recipient
 * list and calls sendMessage once per recipient. sendMessage scans every registered connection and
 * sends to those matching the user and, when one is given, the user session. A broadcast message
 * reaches all connections in a single pass.
 */
package dravedor.erp.framework.message;

import com.alibaba.fastjson.JSON;

import dravedor.erp.framework.core.WebSocketManager;
import dravedor.erp.framework.core.WebSocketModel;
import dravedor.erp.framework.data.DataAreaHelper;
import dravedor.erp.framework.logging.Logger;

import java.util.Iterator;
import java.util.Set;

/**
 * 消息发送操作类
 */
public class MessageRun {

    private static Logger log = Logger.getLogger(MessageRun.class);

    public static void dispatch(MessageObject messageObject) {
         //消息接收者格式：用户session id,用户id | 用户session id,用户id
         String[] recipients = messageObject.to.split("[|]");
         // The regex [|] splits on a literal pipe, since a bare | would split between every
         // character; for example userSessionId,u1|abc,u2 gives two recipients, each of the form
         // session id, comma, user id.
         for (int i = 0; i < recipients.length; i++) {

            // The literal placeholder userSessionId means no session was chosen. In the example
            // above, u1 receives the message on all of its connections, while u2 gets it only on
            // the connection whose session id is abc.
            String userSessionId = recipients[i].split(",")[0];
            //如果没有填写userSessionId，则默认设置为null
            if(userSessionId.equals("userSessionId")){
                userSessionId = null;
            }
            String userId = recipients[i].split(",")[1];
            sendMessage(userId,userSessionId,messageObject);
            //广播已发给所有连接，不再按其他接收者重复发送
            if (messageObject.broadcast) {
                break;
            }
         }
    }

    public static void sendMessage(String userId, String userSessionId, MessageObject messageObject) {

        // Serialized once before the loop, so every matching connection gets the same text.
        String message = JSON.toJSONString(messageObject);

        Set<WebSocketModel> webSocketSet = DataAreaHelper.getInstance(WebSocketManager.class).getWebSocketSet();
        for (Iterator<WebSocketModel> iterator = webSocketSet.iterator(); iterator.hasNext();) {
            WebSocketModel webSocket = iterator.next();
            try {
                // A broadcast ignores userId and userSessionId and sends to every connection,
                // which is why dispatch stops after the first recipient.
                if (messageObject.broadcast){
                    webSocket.sendMessage(message);

                } else {
                    String thisuserid = webSocket.getUserId();
                    if(userSessionId == null){
                        if(thisuserid.equals(userId)){
                            webSocket.sendMessage(message);
                        }
                    } else {
                        String currentUserSessionId = webSocket.getUserSessionId();
                        if(userSessionId.equals(currentUserSessionId) && thisuserid.equals(userId) ){
                            webSocket.sendMessage(message);
                        }
                    }
                }
            } catch (RuntimeException e) {
                //单个连接发送失败不影响其他连接
                log.warn("发送消息异常", e);
            }
        }
    }
}
