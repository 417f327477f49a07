/*
 * Mutable holder for one raw contact: id, version, display name and phone numbers. ContactManager
 * fills it and ContactRecordAdapter writes it.
 */
package cn.dradaria.fitapp.contact;

import java.util.ArrayList;
import java.util.List;

public class ContactRecord {

	private String name;
	private int version;
	private long rawContactId;
	private List<PhoneNumber> numbers;

	public long getRawContactId() {
		return rawContactId;
	}

	public void setVersion(int v) {
		version = v;
	}

	public void setRawContactId(long rawContactId) {
		this.rawContactId = rawContactId;
	}

	public void addNumber(PhoneNumber number) {
		// The list is created on the first add, so getNumbers returns null for a contact without
		// numbers.
		if (numbers == null)
			numbers = new ArrayList<>();
		numbers.add(number);
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getVersion() {
		return version;
	}

	public String getName() {
		return name;
	}

	public List<PhoneNumber> getNumbers() {
		return numbers;
	}
}
