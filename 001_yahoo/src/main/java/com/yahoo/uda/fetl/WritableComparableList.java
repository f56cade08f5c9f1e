/*
 * An ArrayList that Hadoop can write, read and sort as a key. write puts the whole list through
 * Java serialization and sends the raw bytes to the DataOutput. readFields rebuilds it through an
 * ObjectInputStream opened on the DataInput and replaces the current contents. compareTo orders
 * lists by size first and then element by element.
 */
package com.yahoo.uda.fetl;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.InputStream;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.hadoop.io.Writable;
import org.apache.hadoop.io.WritableComparable;
import org.apache.hadoop.io.WritableFactories;
import org.apache.hadoop.io.WritableFactory;

@SuppressWarnings("unchecked")
public class WritableComparableList<E>
        extends ArrayList<E>
        implements WritableComparable<WritableComparableList> {
  /**
   * Recreated on every write or readFields call, and transient so that serializing the list skips
   * them.
   */
  transient ByteArrayOutputStream bos;
  transient ObjectOutputStream oos;
  transient ObjectInputStream ois;
  private static final Log LOG = LogFactory.getLog(WritableComparableList.class);

  static {
    // Registers a no-arg factory so Hadoop's WritableFactories can create empty instances for
    // readFields to fill.
    WritableFactories.setFactory
            (WritableComparableList.class,
                    new WritableFactory() {
                      public Writable newInstance() {
                        return new WritableComparableList();
                      }
                    });
  }

  public void write(DataOutput out) throws IOException {
    List myList = this;
    try {
      // Serializes the list object itself, its elements included, so every element must be
      // Serializable.
      bos = new ByteArrayOutputStream();
      oos = new ObjectOutputStream(bos);
      oos.writeObject(this);
    } catch (NotSerializableException e) {
      System.err.println("org.apache.hadoop.record.Buffer is not serializable. please use com.yahoo.uda.fetl.Buffer instead");
      // Only elements whose class is exactly the Hadoop record Buffer are replaced, in place in
      // this list, by the serializable Buffer; any other non-serializable element makes the retry
      // throw.
      for (int i = 0; i < myList.size(); i++) {
        if (myList.get(i).getClass() == org.apache.hadoop.record.Buffer.class)
          myList.set(i, new com.yahoo.uda.fetl.Buffer((org.apache.hadoop.record.Buffer) myList.get(i)));
      }
      // the failed write left an abort marker in the stream, so start a fresh one
      bos = new ByteArrayOutputStream();
      oos = new ObjectOutputStream(bos);
      oos.writeObject(myList);
    }

    // Only the raw object-stream bytes are written, with no length prefix.
    byte[] bytes = bos.toByteArray();
    out.write(bytes);
  }

  public void readFields(DataInput in)
          throws IOException {
    // The DataInput must also be an InputStream, such as a DataInputStream, or this cast throws
    // ClassCastException.
    ois = new ObjectInputStream((InputStream) in);
    try {
      // Existing elements are discarded so a reused instance holds only what was read.
      this.clear();
      WritableComparableList<Object> readList = (WritableComparableList<Object>) ois.readObject();
      addAll((Collection<? extends E>) readList);
    } catch (ClassNotFoundException e) {
      // ClassNotFoundException is wrapped so callers only ever see IOException.
      throw new IOException(e);
    }
  }

  public WritableComparableList() {
    super();
  }

  public WritableComparableList(List<E> data) {
    super();
    addAll(data);
  }

  /**
   * Equal sizes compare element by element, with nulls before non-nulls; e.g. [1,2] vs [1,3]
   * returns Integer's negative result and [null] vs [a] returns -1. Elements must be Comparable or
   * the cast throws.
   */
  public int compareTo(WritableComparableList paramList) {
    int diff = size() - paramList.size();
    if (diff == 0) {
      for (int i = 0; i < size(); i++) {
        Comparable thisCompObject = (Comparable) get(i);
        Comparable thatCompObject = (Comparable) paramList.get(i);
        //assuming objects are comparable
        diff =
                ((thisCompObject != null) && (thatCompObject != null)) ? thisCompObject.compareTo(thatCompObject)
                        : ((thisCompObject == null) ? ((thatCompObject == null) ? 0 : -1) : 1);
        if (diff != 0) return diff;
      }
      return 0;
    } else {
      // Only the sign of the size difference is kept, e.g. sizes 5 and 2 give 1.
      return diff > 0 ? 1 : -1;
    }
  }
}
