package cn.dradaria.neopush.protocol;

/**
 * A push protocol failure: a message that can't be built, sent or read.
 */
public class NeoPushException extends Exception {

    public NeoPushException(String message) {
        super(message);
    }
}
