/*
 * Subclasses map one given file to a resolved file.
 */
package app.files;

import java.io.File;

public abstract class FileResolver {

    public abstract File resolve(File file);
}
