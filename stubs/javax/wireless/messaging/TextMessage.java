package javax.wireless.messaging;

/**
 * Stand-in for the WMA TextMessage interface, which is on no registry: the members the game calls.
 */
public interface TextMessage extends Message {

    void setPayloadText(String data);
}
