package elretix.techtouch.callerlocator.model;

/**
 * A place of the screens outside this code; Util only holds it as a type.
 */
public class PlaceList {
}
