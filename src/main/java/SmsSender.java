/*
 * Sends one text message over the Wireless Messaging API and reports the outcome as a boolean
 * instead of throwing.
 */
import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Sends a text message via WMA.
 */
public final class SmsSender
{
  public static final boolean isSupported()
  {
    // Always returns true; nothing is checked before sendSms is tried.
    return true;
  }

  /** Sends a text SMS; true if it was sent without an error. */
  public static final boolean sendSms(final String address, final String text)
  {
    MessageConnection connection = null;
    try
    {
      connection = (MessageConnection) Connector.open(
          "sms://" + address);
      TextMessage message = (TextMessage)
          connection.newMessage(MessageConnection.TEXT_MESSAGE);
      message.setPayloadText(text);
      connection.send(message);
      return true;
    }
    catch (final Exception e)
    {
      return false;
    }
    finally
    {
      // The connection is closed on every path, and errors from close are ignored so they cannot
      // change the result.
      if (connection != null)
      {
        try
        {
          connection.close();
        }
        catch (final Exception e)
        {
        }
      }
    }
  }
}
