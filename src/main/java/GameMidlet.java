import javax.microedition.io.Connector;
import javax.microedition.midlet.MIDlet;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/******************************************************************************
 * 主MIDlet类
 ******************************************************************************/
public class GameMidlet extends MIDlet {
   public static GameMidlet instance = null;
   /** The game's canvas; TileMap repaints through it. */
   public static MainCanvas canvas;
   private static MessageConnection smsConnection = null;
   /**
    * The static helpers reach the running MIDlet through this field, so it is set as soon as the
    * object is built.
    */
   public GameMidlet() {instance = this;}

   public void startApp() { canvas = new MainCanvas(this); }

   public void pauseApp() {
   }

   public void destroyApp(boolean unconditional) {
   }

   /**
    * exitGame nulls instance, so a second call throws NullPointerException.
    */
   public static void exitGame() {
      instance.destroyApp(true);
      instance.notifyDestroyed();
      instance = null;
   }

   /**
    * The billing check of a paid unlock: the code is sent by SMS, and only a sent message counts
    * as paid.
    */
   public static boolean checkCode(String code) {
      return sendSms(code);
   }

   /**
    * Returns true only if the open, the message build and the send all finish without an
    * exception. Any failure returns false.
    */
   public static boolean sendSms(String msg) {
      try {
         smsConnection = (MessageConnection)Connector.open(
            "sms://5550100");
         TextMessage textMessage = (TextMessage)
            smsConnection.newMessage(MessageConnection.TEXT_MESSAGE);
         textMessage.setPayloadText(msg);
         smsConnection.send(textMessage);
         return true;
      }catch (Exception ex) {
         // sending failed
      }
      return false;
   }

}
