/*
 * Zips the compiled ChartUtils class, read from the test classpath, into an in-memory archive and
 * hands the bytes and a package list to ZipClassLoader. The test checks that the class is defined
 * by that loader as a new class, and that a name absent from the zip throws
 * ClassNotFoundException.
 */
package com.valnetix.charts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.Test;

public class ZipClassLoaderTest {
  @Test
  public void loadsAListedPackagesClassFromTheZipAndRejectsOneItLacks() throws Exception {
    String name = "com/valnetix/charts/ChartUtils.class";
    ByteArrayOutputStream zip = new ByteArrayOutputStream();
    // Closing the ZipOutputStream at the end of the try block writes the archive's central
    // directory before toByteArray reads the bytes.
    try (ZipOutputStream out = new ZipOutputStream(zip);
         InputStream in = getClass().getClassLoader().getResourceAsStream(name)) {
      out.putNextEntry(new ZipEntry(name));
      in.transferTo(out);
    }
    Vector packages = new Vector();
    packages.add("com.valnetix.charts");
    ZipClassLoader loader = new ZipClassLoader(zip.toByteArray(), packages);

    Class loaded = loader.loadClass("com.valnetix.charts.ChartUtils");
    assertEquals("com.valnetix.charts.ChartUtils", loaded.getName());
    assertSame(loader, loaded.getClassLoader());
    assertNotSame(ChartUtils.class, loaded);
    assertThrows(ClassNotFoundException.class,
        () -> loader.loadClass("com.valnetix.charts.Missing"));
  }
}
