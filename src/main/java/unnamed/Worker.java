/*
 * Background request processor: packets are enqueued or removed, and stop ends it.
 */
package unnamed;

public interface Worker {
    public abstract void enqueue(Packet packet);

    public abstract void stop();

    public abstract void removeRequest(Packet packet);
}
