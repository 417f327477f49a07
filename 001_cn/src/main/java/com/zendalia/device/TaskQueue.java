package com.zendalia.device;

import java.util.ArrayList;

public class TaskQueue<T> {

	private final ArrayList<T> items = new ArrayList<T>();
	
	public interface Predicate<T> {
		boolean test(T value);
	}
	
	/**
	 * This blocks until an item arrives. An interrupt is printed and the wait resumes, so
	 * interrupting the thread does not end it.
	 */
	public synchronized T take() {
		while (items.isEmpty()) {
			try {
				wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		if (items.isEmpty()) {
			return null;
		}

		T head = items.get(0);
		items.remove(0);
		return head;
	}
	
	public synchronized void removeIf(Predicate<T> predicate) {
		if (predicate == null) {
			return;
		}
		
		ArrayList<T> temp = new ArrayList<T>();
		
		for (T item : items) {
			if (predicate.test(item)) {
				temp.add(item);
			}
		}
		
		if (temp.size() > 0) {
			for (T item : temp) {
				items.remove(item);
			}
		}
	}
	
	/**
	 * This moves the other queue's current items over, head first, and leaves that queue empty.
	 * The other queue's lock is released before this queue's lock is taken.
	 */
	public void addAll(TaskQueue<T> queue) {
		ArrayList<T> moved;
		synchronized (queue) {
			moved = new ArrayList<T>(queue.items);
			queue.items.clear();
		}
		
		synchronized (this) {
			items.addAll(moved);
			notify();
		}
	}
	
	public synchronized void add(T item) {
		items.add(item);
		notify();
	}
	
	public int size() {
		return items.size();
	}
}
