/*
 * Deserializes objects from a socket stream, letting only a fixed set of classes resolve, and
 * rewrites descriptors written under the wear pack package to the matching local pack classes. For
 * each class in the stream, readClassDescriptor runs before resolveClass, so resolveClass checks
 * the already remapped name against isAllowedClass. Proxy classes are checked by their interface
 * names instead.
 */
package cn.dradaria.fitapp.wifidirect.socket;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

public class ClassRemappingInputStream extends ObjectInputStream {

    private static final String PACK_PACKAGE = "cn.dradaria.fitapp.wifidirect.pack.";

    public ClassRemappingInputStream(InputStream in) throws IOException {
        super(in);
    }

    // Only pack classes and the core java.lang / java.util types they carry are resolved.
    @Override
    protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
        // A rejected name makes readObject throw InvalidClassException, and the whole read fails.
        if (!isAllowedClass(desc.getName())) {
            throw new InvalidClassException(desc.getName(), "Unexpected class in stream");
        }
        return super.resolveClass(desc);
    }

    @Override
    protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
        // Every interface of a dynamic proxy must pass the same check, and one rejected name fails
        // the whole proxy.
        for (String name : interfaces) {
            if (!isAllowedClass(name)) {
                throw new InvalidClassException(name, "Unexpected class in stream");
            }
        }
        return super.resolveProxyClass(interfaces);
    }

    private static boolean isAllowedClass(String name) {
        String element = name;
        // A leading '[' marks an array dimension, and all of them are stripped:
        // "[[Ljava.util.List;" becomes "Ljava.util.List;".
        while (element.startsWith("[")) {
            element = element.substring(1);
        }
        if (element.length() != name.length()) {
            // A single remaining letter is a primitive element type, as in "[I", so primitive
            // arrays of any depth pass.
            if (element.length() == 1) {
                return true;
            }
            // Object arrays use the L...; form, and unwrapping it leaves the element class name
            // for the prefix checks below. Any other array form is refused.
            if (element.startsWith("L") && element.endsWith(";")) {
                element = element.substring(1, element.length() - 1);
            } else {
                return false;
            }
        }
        if (element.startsWith(PACK_PACKAGE) || element.startsWith("java.util.")) {
            return true;
        }
        // Only direct members of java.lang pass. "java.lang.Integer" has no further dot after the
        // prefix, but "java.lang.reflect.Method" does and is refused.
        return element.startsWith("java.lang.") && element.indexOf('.', "java.lang.".length()) < 0;
    }

    // Resolves classes serialized under the wear pack package to this app's pack package.
    @Override
    protected ObjectStreamClass readClassDescriptor() throws IOException, ClassNotFoundException {
        ObjectStreamClass resultClassDescriptor = super.readClassDescriptor();
        if (resultClassDescriptor.getName().startsWith("cn.dradaria.wear.control.wifidirect.pack")) {
            // Class.forName loads the local class, and lookup builds the descriptor from that
            // class, not from the stream. If no such local class exists, ClassNotFoundException
            // leaves readObject.
            return ObjectStreamClass.lookup(Class.forName(resultClassDescriptor.getName().replace("cn.dradaria.wear.control.wifidirect.pack", "cn.dradaria.fitapp.wifidirect.pack")));
        } else {
            return resultClassDescriptor;
        }
    }
}
