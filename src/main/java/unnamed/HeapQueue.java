/*
 * Holds at most 25 entries in a 1-based binary min-heap ordered by timestamp, so the root is the
 * earliest entry, and an insert beyond capacity evicts it.
 */
package unnamed;

public class HeapQueue {
	private Entry[] heap;
	private int size;

	public HeapQueue() {
		heap = new Entry[26];
		size = 1;
	}

	// 1-based min-heap; when full, the lowest priority entry makes room
	public boolean insert(Entry entry) {
		// A full heap rejects an entry older than everything it holds.
		if (size == heap.length && heap[1].getTimestamp() > entry.getTimestamp())
			return false;
		if (size == heap.length)
			poll();
		heap[size] = entry;
		siftUp(size++);
		return true;
	}

	public boolean hasItems() {
		return heap[1] != null;
	}

	/**
	 * The hole left by the root is walked down through the smaller child, with ties going right,
	 * then filled with the last entry, which is sifted up.
	 */
	public Entry poll() {
		Entry result = heap[1];
		int pos = 1;
		while (2 * pos < size) {
			if (2 * pos + 1 != heap.length && heap[pos * 2 + 1] != null
					&& heap[pos * 2].getTimestamp() >= heap[pos * 2 + 1].getTimestamp()) {
				heap[pos] = heap[pos * 2 + 1];
				pos = pos * 2 + 1;
			} else {
				heap[pos] = heap[pos * 2];
				pos = pos * 2;
			}
		}
		heap[pos] = heap[--size];
		heap[size] = null;
		if (pos < size)
			siftUp(pos);
		return result;
	}

	private void siftUp(int newPos) {
		int parent;
		Entry helper;

		while (newPos > 1) {
			parent = newPos / 2;
			if (heap[newPos].getTimestamp() < heap[parent].getTimestamp()) {
				helper = heap[newPos];
				heap[newPos] = heap[parent];
				heap[parent] = helper;
				newPos = newPos / 2;
			} else {
				return;
			}
		}
	}
}
