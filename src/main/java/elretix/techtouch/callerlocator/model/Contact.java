package elretix.techtouch.callerlocator.model;

/**
 * A contact of the screens outside this code; Util only holds it as a type.
 */
public class Contact {
}
