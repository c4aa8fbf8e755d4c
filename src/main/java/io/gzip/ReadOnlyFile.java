/*
 * Opens a file read-only as a RandomAccessFile so it can serve as a SeekableInput beside
 * GzipRandomAccessFile.
 */
package io.gzip;

import util.Importer;
import common.Named;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.RandomAccessFile;

public class ReadOnlyFile
  extends RandomAccessFile
  implements SeekableInput, Named, Importer {
  public ReadOnlyFile(File file) throws FileNotFoundException {
    super(file, "r");
  }
}
