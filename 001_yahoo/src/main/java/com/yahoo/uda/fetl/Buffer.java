/*
 * Makes a Hadoop record Buffer Java-serializable: writeObject stores the valid byte count and then
 * exactly those bytes, and readObject reads that many bytes into a new array and sets it as the
 * content.
 */
package com.yahoo.uda.fetl;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class Buffer extends org.apache.hadoop.record.Buffer implements Serializable {
  private static final long serialVersionUID = 7526471155622776147L;

  public Buffer(org.apache.hadoop.record.Buffer b) {
    // Takes only the first getCount bytes of the source's backing array, which may be longer than
    // the data it holds.
    super(b.get(), 0, b.getCount());
  }

  public Buffer(byte[] bytes, int offset, int length) {
    super(bytes, offset, length);
  }

  public Buffer(byte[] bytes) {
    super(bytes);
  }

  private void readObject (ObjectInputStream ois) throws ClassNotFoundException, IOException {
    int size = ois.readInt();
    byte[] buf = new byte[size];
    ois.readFully(buf, 0, size);
    this.set(buf);
  }

  private void writeObject(ObjectOutputStream oos) throws IOException {
    oos.writeInt(this.getCount());
    oos.write(this.get(), 0, this.getCount());
  }

}
