package support.util.common.helper;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TStruct;

/**
 * Small helpers shared by the thrift structs: starting a struct on the wire and starting the
 * text of toString.
 */
public final class QueryBuilder {

    private QueryBuilder() {
    }

    /** Writes the struct header for the struct called name. */
    public static void beginStruct(String name, TProtocol oprot) throws TException {
        oprot.writeStructBegin(new TStruct(name));
    }

    /** A buffer holding the struct's opening text and the label of its first field. */
    public static StringBuffer newBuffer(String head, String firstLabel) {
        return new StringBuffer(head).append(firstLabel);
    }
}
