/*
 * Sends one text message at a time over the wireless messaging API from a background thread. queue
 * stores the number and text and wakes the worker. The worker strips a leading country code or
 * plus sign, opens a connection from prefix and number, sends, closes the connection and reports
 * success or failure to the callback. It holds the lock for the whole send, so setPrefix and queue
 * wait until the send is done.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsSender implements Runnable {
   private String prefix;
   private String phoneNumber;
   private String message;
   private String port;
   private GameScreen callback;
   private boolean pending;
   private Thread worker;

   public SmsSender() throws ClassNotFoundException {
      this.callback = null;
      this.pending = false;
      this.worker = null;
      // Throws ClassNotFoundException where the messaging API is missing, before any thread is
      // started.
      Class.forName("javax.wireless.messaging.Message");
      this.callback = null;
      if (this.worker == null) {
         this.worker = new Thread(this);
         this.worker.start();
      }
   }

   public SmsSender(GameScreen callback) throws ClassNotFoundException {
      this.callback = null;
      this.pending = false;
      this.worker = null;
      Class.forName("javax.wireless.messaging.Message");
      this.callback = callback;
      if (this.worker == null) {
         this.worker = new Thread(this);
         this.worker.start();
      }
   }

   public final synchronized void setPrefix(String prefix) {
      this.prefix = prefix;
   }

   public final synchronized boolean queue(String number, String text, String options) {
      // Returns false while an earlier message has not yet been sent and finished by the worker.
      if (!this.pending) {
         this.phoneNumber = number;
         this.message = text;
         this.pending = true;
         this.port = null;
         this.notify();
         return true;
      } else {
         return false;
      }
   }

   public final void run() {
      while (true) {
         synchronized (this) {
            if (!this.pending) {
               try {
                  this.wait();
               } catch (Exception e) {
               }
            }

            // Drop the "+86" country code or a leading "+" from the number
            String number;
            int length;
            // For example, "+86123" becomes "123" and "+44123" becomes "44123".
            if ((length = this.phoneNumber.length()) >= 3 && "+86".equals(this.phoneNumber.substring(0, 3))) {
               number = this.phoneNumber.substring(3);
            } else if (length >= 1 && "+".equals(this.phoneNumber.substring(0, 1))) {
               number = this.phoneNumber.substring(1);
            } else {
               number = this.phoneNumber;
            }

            Connection connection = null;

            try {
               try {
                  if (this.port != null) {
                     connection = Connector.open((new StringBuffer()).append(this.prefix).append(number).append(":").append(this.port).toString());
                  } else {
                     connection = Connector.open((new StringBuffer()).append(this.prefix).append(number).toString());
                  }
                  TextMessage text = (TextMessage) ((MessageConnection) connection).newMessage(MessageConnection.TEXT_MESSAGE);
                  text.setPayloadText(this.message);
                  ((MessageConnection) connection).send(text);
               } catch (Throwable e) {
                  if (connection != null) {
                     connection.close();
                  }

                  if (this.callback != null) {
                     this.callback.onSmsResult(false);
                  }

                  // The connection is closed and the failure callback runs first. The error then
                  // goes on to the outer handlers, which print its message.
                  throw e;
               }

               if (connection != null) {
                  connection.close();
               }

               if (this.callback != null) {
                  this.callback.onSmsResult(true);
               }
            } catch (IOException e) {
               System.out.println(e.getMessage());
            } catch (Exception e) {
               System.out.println(e.getMessage());
            } finally {
               // Cleared on success and failure alike, so queue accepts the next message.
               this.pending = false;
            }
         }
      }
   }
}
