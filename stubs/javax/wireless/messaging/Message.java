package javax.wireless.messaging;

/**
 * Stand-in for the WMA Message interface, which is on no registry. There is no transport behind
 * it: the host has no sms connection, so Connector.open("sms://...") fails.
 */
public interface Message {
}
