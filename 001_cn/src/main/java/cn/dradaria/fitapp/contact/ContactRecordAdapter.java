/*
 * Gson adapter that writes a ContactRecord as a JSON object with keys raw_contact_id, version and
 * name. When numbers are present it adds a numbers array of objects with data_id, version, number,
 * phonetype and custom. ContactManager registers it, so each element of a packet list is written
 * this way.
 */
package cn.dradaria.fitapp.contact;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.List;

public class ContactRecordAdapter extends TypeAdapter<ContactRecord> {

    private void writeNumber(JsonWriter out, PhoneNumber number) throws IOException{
        // A null number writes nothing, so the array simply has no entry for it.
        if(number == null)
            return;
        out.beginObject();
        out.name("data_id").value(number.getDataId());
        out.name("version").value(number.getVersion());
        out.name("number").value(number.getNumber());
        out.name("phonetype").value(number.getPhoneType());
        out.name("custom").value(number.getCustomLabel());
        out.endObject();
    }

    private void writeNumbers(JsonWriter out, List<PhoneNumber> numbers) throws IOException{
        out.beginArray();
        for (PhoneNumber number : numbers){
            writeNumber(out, number);
        }
        out.endArray();
    }

    public ContactRecord readRecord(JsonReader in) throws IOException{
        return null;
    }

    public void writeRecord(JsonWriter out, ContactRecord record) throws IOException{
        // A null record writes nothing at all.
        if(record == null)
            return;

        out.beginObject();
        out.name("raw_contact_id").value(record.getRawContactId());
        out.name("version").value(record.getVersion());
        out.name("name").value(record.getName());
        List<PhoneNumber> numbers = record.getNumbers();
        // Without numbers the key is left out, not written as an empty array.
        if(numbers != null) {
            out.name("numbers");
            writeNumbers(out, numbers);
        }
        out.endObject();
    }

    @Override
    public ContactRecord read(JsonReader in) throws IOException {
        return readRecord(in);
    }

    @Override
    public void write(JsonWriter out, ContactRecord value) throws IOException {
        writeRecord(out, value);
    }
}
