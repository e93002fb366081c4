package com.valnetix.charts;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Loads classes whose names start with one of applicationPackages from in-memory zip bytes. Other
 * classes try the system loader first. Defined classes are cached by name.
 */
public class ZipClassLoader extends ClassLoader {
  private Hashtable cachedClasses = new Hashtable();
  private Vector applicationPackages;
  private byte[] zipFileBytes, classByteBuffer;

  public ZipClassLoader(byte[] zipFileBytes, Vector applicationPackages) 
      throws IOException {
    // Remember arguments
    this.zipFileBytes = zipFileBytes;
    this.applicationPackages = applicationPackages;

    // Find the maximum zip entry size
    ZipInputStream zipInputStream =
        new ZipInputStream(new ByteArrayInputStream(zipFileBytes));
    ZipEntry zipEntry = zipInputStream.getNextEntry();
    int maxEntrySize = 0;
    while (zipEntry != null) {
      // closeEntry reads through the entry. For entries whose sizes follow the data, getSize is
      // only known after that.
      zipInputStream.closeEntry();
      int zipEntrySize = (int) zipEntry.getSize();
      maxEntrySize = (zipEntrySize > maxEntrySize) ? zipEntrySize : 
          maxEntrySize;
      zipEntry = zipInputStream.getNextEntry();
    }
    zipInputStream.close();

    // Make the class byte buffer
    maxEntrySize++;  // +1 for padding
    classByteBuffer = new byte[maxEntrySize];
  }

  /**
   * Synchronized because every load shares classByteBuffer.
   */
  public synchronized Class loadClass(String className, boolean resolveIt) 
      throws ClassNotFoundException {
    Class resultClass;

    // Check if class is in the loaded classes cache
    resultClass = (Class) cachedClasses.get(className);
    if (resultClass != null) return resultClass;

    // If class belongs to application package then load from zip File
    boolean isApplicationClass = false;
    for (Enumeration packages = applicationPackages.elements();
        packages.hasMoreElements() && !isApplicationClass; ) {
      String applicationPackage = (String) packages.nextElement();
      // Plain prefix test: "a.b" also matches "a.bc.X".
      isApplicationClass = className.startsWith(applicationPackage);
    }

    // Try system class loader if not application class
    if (!isApplicationClass) {
      // A non-application class the system loader lacks falls through to the zip.
      try {
        resultClass = super.findSystemClass(className);
        return resultClass;
      }
      catch (ClassNotFoundException e) {
      }
    }

    // Try loading from the zip file
    byte classBytes[] = loadFileBytes(className);
    if (classBytes == null) {
      throw new ClassNotFoundException();
    }

    // Define It
    resultClass = defineClass(className, classBytes, 0, classBytes.length);
    if (resultClass == null) {
      throw new ClassFormatError();
    }

    // Resolve It
    if (resolveIt) resolveClass(resultClass);

    // Cache It
    cachedClasses.put(className, resultClass);

    return resultClass;
  }

  private byte[] loadFileBytes(String className) {
    ZipInputStream zipInputStream =
        new ZipInputStream(new ByteArrayInputStream(zipFileBytes));
    try {
      // Search for the right file in the zip.
      String searchZipEntryName = className.replace('.', '/') + ".class";
      ZipEntry zipEntry = zipInputStream.getNextEntry();
      // Every load scans the zip from the start.
      while (zipEntry != null &&
          !zipEntry.getName().equals(searchZipEntryName)) {
        zipEntry = zipInputStream.getNextEntry();
      }
      if (zipEntry == null) {
        zipInputStream.close();
        return null;
      }

      // Read the class file's bytes (into class byte buffer)
      int totalBytesRead = 0, bytesReadThisTime = 0;
      while (bytesReadThisTime != -1) {
        bytesReadThisTime = zipInputStream.read(classByteBuffer, totalBytesRead,
            classByteBuffer.length - totalBytesRead);
        if (bytesReadThisTime != -1) totalBytesRead += bytesReadThisTime;
      }

      // Close the zip input stream
      zipInputStream.close();

      // Copy the result into a buffer just the right size and return it
      byte classBytes[] = new byte[totalBytesRead];
      // Copied out because the next load overwrites the shared buffer.
      for (int i = 0; i < totalBytesRead; i++)
        classBytes[i] = classByteBuffer[i];
      return classBytes;
    }
    catch (IOException e) {
      e.printStackTrace();
      try { zipInputStream.close(); } catch (IOException ce) { }
      return null;
    }
  }
}
