package functions;

/**
 * A deferred call that yields a result.
 */
public interface Invocable {
    Object invoke();
}
