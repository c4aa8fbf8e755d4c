package app.dict2;

import app.dict.IndexWriter;
import app.dict.importer.BabylonImporter;
import app.dict.importer.MdxImporter;
import app.dict.importer.StardictImporter;
import app.dict.importer.TabDictImporter;
import app.dict.importer.XdxfImporter;
import app.dict.importer.XmlDumpImporter;
import app.dict.importer.ZimImporter;
import app.dictionary.formats.DictionaryFormats;
import app.disk.XmlDict;
import app.files.ProgressTask;
import app.files2.FileUtils;
import app.files2.RangeInputStream;
import app.files2.StreamUtils;
import app.files2.TextReaders;
import archive.ArchiveFormats;
import tasks.VoidTask;
import util.Constants;
import util.Importer;
import util.SearchRequest;
import util.Strings;

import com.cyrezo.fora.core.MessageException;
import com.cyrezo.fora.kernel.FDLibrary;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.HashSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Imports one source file into outDir. The outcome is reported through task: setResult with the
 * new folder's path, or fail with the error.
 */
class ImportTask implements Runnable {
	final ProgressTask task;
	final XmlDict settings;
	final File source;
	final File tempDir;
	final File outDir;
	// Extra files that are copied into the finished dictionary folder.
	final File[] resources;
	
	ImportTask(ProgressTask task, XmlDict settings, File source, File tempDir, File outDir, File[] resources) {
		this.task = task;
		this.settings = settings;
		this.source = source;
		this.tempDir = tempDir;
		this.outDir = outDir;
		this.resources = resources;
	}
	
	@Override public void run() {
		task.onStart();
		XmlDict props = settings;
		// Without given settings a fresh property set is used. The importers fill it and it is
		// written out as Main.props.
		if (props == null) props = DictionaryManager.newDictionaryProps();

		// The dictionary file to index: either the source itself,
		// or the single dictionary file found after extraction.
		File dictFile = null;
		
		// An exception that occurred while extracting the source.
		Exception extractionError = null;
		
		// The source is already a dictionary file.
		if (DictionaryFormats.isRecognized(source) ||
		    DictionaryFormats.isAffixDictionary(source)) {
			dictFile = source;
		} else {
			// Otherwise it is extracted into a fresh temp folder.
			task.onMessage(DictionaryManager.localizeFormat("option_import_indexer_extracting", -1, source.getName()));
			// The temp folder is emptied first, so the searches below only see what this run
			// extracted.
			FileUtils.deleteRecursively(tempDir);
			FileUtils.mkdirs(tempDir);
			
			try {
				// Anything but an ".aaf" archive is extracted to the temp
				// folder and then searched for a dictionary.
				if (!FileUtils.matchesAnySuffix(source, new String[]{".aaf"})) {
					task.setTotal(source.length());
					task.onMessage(DictionaryManager.localizeFormat("option_import_indexer_extracting", -1, FileUtils.relativePath(source, true)));
					
					// Both searches below look only in tempDir, at what this call left there.
					ArchiveFormats.extract(source, tempDir, task);
					
					// Look for an already indexed dictionary first.
					File[] mainProps = new FileFinder().findFiles(tempDir, new FileFinder.FileMatcher() {
						public boolean accept(File f) {
							return FileUtils.VISIBLE_FILTER.accept(f) && 
								   ("Main.props".equals(f.getName()) || "hs.props".equals(f.getName()));
						}
					});

					// Exactly one Main.props or hs.props means an already indexed dictionary, and
					// its folder is copied as it is. Several is an error. None falls through to
					// the search for a raw dictionary file.
					if (mainProps != null && mainProps.length != 0) {
						if (mainProps.length == 1) {
							File ppFolder = mainProps[0].getParentFile();
							File aafDir   = new File(outDir, ppFolder.getName());

							// Appends "_" until the name is free: "En" taken gives "En_", then
							// "En__".
							while (aafDir.isDirectory()) {
								aafDir = new File(aafDir.getParent(), aafDir.getName() + "_");
							}
							FileUtils.copyDirectory2(ppFolder, aafDir);
							
							task.setResult(aafDir.getAbsolutePath());
							extractionError = null;
						} else {
							String message = DictionaryManager.localizeFormat("option_import_indexer_multiple", -1, mainProps.length);
							extractionError = new MessageException(message);
						}
					} else {
						// Otherwise there must be exactly one dictionary file to index.
						File[] dictionaries = new FileFinder().findFiles(tempDir, new FileFinder.FileMatcher() {
							public boolean accept(File f) {
								return FileUtils.VISIBLE_FILTER.accept(f) && 
									   (DictionaryFormats.isRecognized(f) || DictionaryFormats.isAffixDictionary(f));
							}
						});
						// Only a single dictionary file is indexed. Zero or several both fail the
						// task.
						if (dictionaries == null || dictionaries.length == 0) {
							extractionError = new MessageException(DictionaryManager.localize("option_import_indexer_no_dictionaries"));	
						} else if (dictionaries.length == 1) {
							dictFile = dictionaries[0]; extractionError = null;
						} else {
							String message = DictionaryManager.localizeFormat("option_import_indexer_multiple", -1, dictionaries.length);
							extractionError = new MessageException(message);
						}
					}
				} else {
					// An ".aaf" archive is unpacked straight into the output folder.
					task.onMessage(DictionaryManager.localizeFormat("option_import_indexer_extracting_archive", -1, FileUtils.relativePath(source, true)));
					final HashSet topDirs = new HashSet();
					final SearchRequest sizeCounter = new SearchRequest(0L);

					// Check the entries, and collect their top folders and total size.
					new VoidTask() {
						public void execute() {
							ZipInputStream zipIn = null;
							
							try {
								try {
									zipIn = new ZipInputStream(new RangeInputStream(source));

									ZipEntry   entry = null;
									while ((entry = zipIn.getNextEntry()) != null) {
										new VoidTask() {
											public void execute() throws IOException {
												ZipInputStream zipIn = (ZipInputStream) arg(0);
												ZipEntry   zipItem = (ZipEntry  ) arg(1);

												String      name = zipItem.getName();
												// Each entry name is checked against outDir before
												// its top folder and size are counted.
												FileUtils.checkInside(outDir, name);
												// The top folder is the part before the first "/":
												// "Dict/Vol-1/x" gives "Dict". A file at the archive
												// root counts as its own top entry.
												topDirs.add(name.split("/")[0]);
												sizeCounter.addSize(zipItem.getSize());
												// Skip the file content by closing it.
												zipIn.closeEntry();
											}
										}.start(zipIn, entry);
									}
								} catch (Exception e) {
									// Errors while listing are logged and discard what was
									// collected, so the size check below fails.
									FDLibrary.logThrowable(e);
									topDirs.clear();
								}
							} finally {
								StreamUtils.closeQuietly(zipIn);
							}
						}
					}.start();
					
					// The archive must hold exactly one top folder.
					if (topDirs.size() == 1) {
						File dstDir = new File(outDir, (String) topDirs.iterator().next());
						// The folder may get a new name here. UnzipTask receives that final name,
						// not the archive's top folder name.
						dstDir = FileUtils.uniqueIfExists(dstDir);

						new UnzipTask(this, sizeCounter, dstDir.getName()).start();
						
						String result   = null;
						File   propFile = new File(dstDir, "Main.props");
						if (propFile.isFile()) {
							// Give the dictionary a new identifier.
							Dictionary.assignNewIdentifier(propFile);
							result = dstDir.getAbsolutePath();
						} else if (DictionaryManager.isHunspellDir(dstDir)) {
							result = dstDir.getAbsolutePath();
						}
						
						if (result != null) {
							task.setResult(result);
							extractionError = null;
						} else {
							// No usable dictionary inside: remove what was unpacked.
							FileUtils.deleteRecursively(dstDir);
							extractionError = new MessageException(DictionaryManager.localize("option_import_indexer_no_dictionaries"));
						}
					} else {
						extractionError = new MessageException(DictionaryManager.localize("option_import_indexer_no_dictionaries"));
					}
				}
			} catch (Exception e) {
				// Exceptions here are logged and kept as the extraction error.
				FDLibrary.logThrowable(e);
				extractionError = e;
			}
		}

		// reset task & handle response
		task.reset();
		if (extractionError != null) {
			task.fail(extractionError);
		}
		
		// Index the dictionary file, if there is one.
		Throwable localError = null;
		// dictFile is null when extraction produced a result, failed, or never ran into a
		// dictionary file. Then only cleanup follows.
		if (dictFile != null) {
			String outDirPath = outDir.getAbsolutePath();
			String folderName = null;
			if (DictionaryFormats.isAffixDictionary(dictFile)) {
				// Hunspell: the folder name is built from the parent folder's name and the file name.
				String localeName = dictFile.getParentFile().getName();
				// Matches of hunspellPattern are removed from the parent folder's name, then "."
				// and the file's base name are appended.
				folderName = DictionaryManager.hunspellPattern.matcher(localeName).replaceAll("") + "." + FileUtils.stripExtension(dictFile.getName());
				folderName = FileUtils.uniqueDirName(outDirPath, folderName);
			} else {
				// An XDXF file always has the fixed name "dict.xdxf", so its parent folder
				// supplies the name.
				folderName = FileUtils.stripCompoundExtension("dict.xdxf".equals(dictFile.getName()) ? dictFile.getParentFile().getName() : dictFile.getName());
				folderName = FileUtils.uniqueDirName(outDirPath, folderName);
			}
			// Create a folder to hold the new dictionary, and
			// run the indexer on it.

			task.onMessage(DictionaryManager.localizeFormat("option_import_indexer_indexing", -1, FileUtils.stripCompoundExtension(dictFile.getName())));
			File dictIndexDir = new File(outDir, folderName);
			FileUtils.mkdirs(dictIndexDir);

			// Format codes 1 to 7 select an importer. Any other value goes to default, which
			// handles Hunspell or fails.
			switch (DictionaryFormats.detectFormat(dictFile)) {
				case 2:
					localError = new XdxfImporter(dictIndexDir, task).importFile(dictFile, props);
				break;
				
				case 4:
					localError = new StardictImporter(dictIndexDir, task).importFile(dictFile, props);
				break;
				
				case 3:
					localError = new MdxImporter(dictIndexDir, task).importDictionary(dictFile, props);
				break;
				
				case 1:
					localError = new TabDictImporter(dictIndexDir, task).importFile(dictFile, props);
				break;
				
				case 5:
					localError = new BabylonImporter(dictIndexDir, task).importDictionary(dictFile, props);
				break;
				
				case 6:
					localError = new XmlDumpImporter(dictIndexDir, task).importDump(dictFile, props);
				break;
				
				case 7:
				    localError = new ZimImporter(dictIndexDir, task).importFile(dictFile, props);
				break;
								
				default:
					if (DictionaryFormats.isAffixDictionary(dictFile)) {
						// Hunspell dictionary
						FileUtils.copyWithProgress(dictFile, dictIndexDir, task);
						
						// The .dic file with the same base name is copied next to the affix file.
						File dicFile = FileUtils.replaceExtension(dictFile, ".dic");
						FileUtils.copyWithProgress(dicFile, dictIndexDir, task);
						
						// Create a props file for the dictionary.
						XmlDict xprops = new XmlDict();
						File propFile = new File(dictIndexDir, "hs.props");
						// An empty hs.props is written; hs.props is one of the names the
						// props-file search at the top looks for.
						XmlDict.save(propFile, xprops);
					} else {
						localError = new MessageException(DictionaryManager.localize("option_import_indexer_unknown_format"));
					}
				break;
			}

			// Hunspell folders skip volume indexing, the key list and the identifier.
			if (DictionaryManager.isHunspellDir(dictIndexDir)) {
				task.setResult(dictIndexDir.getAbsolutePath());
			} else {
				// Now, if the previous step succeeded,
				// each volume of the dictionary is indexed.
				File propertiesFile = new File(dictIndexDir, "Main.props");
				if (localError == null) {
					// If an importer left VolumeCount unset, parseInt(null) throws
					// NumberFormatException, which is not caught here.
					int volumeCount = Integer.parseInt(props.getStringOrDefault("VolumeCount", null));
					
					// Volumes are numbered from 1: a count of 3 runs volumes 1, 2 and 3. It stops
					// at the first error.
					for (int volumeNumber = 0; volumeNumber < volumeCount; ) {
						volumeNumber += 1;
						localError = DictionaryManager.runDictIndex(propertiesFile, volumeNumber, volumeCount, task);
						if (localError != null) break;
					}
				}
				
				if (localError == null) {
					int    words = Integer.parseInt(props.getStringOrDefault("ArticleCount", null));
					String count = NumberFormat.getInstance().format(words);
					task.onMessage(DictionaryManager.localizeFormat("option_import_indexer_creating_list", -1, count));
					
					// Create a Keys.index file that holds the headwords
					// of all the volumes in the dictionary.
					try {
						int volCount = Integer.parseInt(props.getStringOrDefault("VolumeCount", null));
						// With one volume, its dict.index already holds every key and is copied as
						// it is.
						if (volCount == 1) {
							File   volFolder = new File(dictIndexDir, "Vol-1");
							File   keysFile  = new File(volFolder, "dict.index");
							File   destFile  = new File(dictIndexDir, "Keys.index");
							FileUtils.copyFile(keysFile, destFile);
						} else {
							final IndexWriter keys = new IndexWriter(dictIndexDir, "Keys.index", "Keys.data", false, false, Long.MAX_VALUE, -1);
							keys.openStreams();

							for (int volNum = 0; volNum < volCount; ) {
								volNum += 1;
								String volName = "Vol-"+volNum;
								File volFolder = new File(dictIndexDir, volName);
								File idxFile   = new File(volFolder, "dict.index");
								BufferedReader reader = TextReaders.openReader(new RangeInputStream(idxFile), Importer.ENCODING);
																
								String line = null;
								while ((line = reader.readLine()) != null) {
									new VoidTask() {
										public void execute() throws IOException {
											String line = (String) arg(0);
											// Empty lines and lines without a tab are skipped.
											// "apple\t42" gives the key "apple", normalized and
											// stored with empty value bytes.
											if (line.length() != 0) {
												int tabIdx = line.indexOf("\t");
												if (tabIdx != -1) {
													String key = line.substring(0, tabIdx);
													keys.addBytes(Strings.normalizeKey(key), Constants.EMPTY_BYTES);
												}
											}
										}
									}.start(line);
								}
								reader.close();
							}
							keys.finish(task);
							// Only Keys.index is kept. The data files the writer produced are
							// removed, the .dz form included.
							FileUtils.deleteRecursively(new File(dictIndexDir, "Keys.data"));
							FileUtils.deleteRecursively(new File(dictIndexDir, "Keys.data.dz"));
						}
					} catch (Exception e) {
						localError = e; FDLibrary.logThrowable(localError);
					}
				}

				if (localError == null) {
					// Give the finished dictionary an identifier.
					props.putStringValue("Identifier", String.valueOf(Dictionary.randomIdentifier()));

					// Finally write the properties to their file.
					FileUtils.writeText(props.toXml(), propertiesFile);}

				if (localError == null) {
					// Copy any resource files into the dictionary folder.
					task.onMessage(DictionaryManager.localize("option_import_indexer_copying_resources"));
					if (this.resources != null) {
						for (File resourcePath: this.resources) {
							String name = resourcePath.getName();
							FileUtils.copyFile(resourcePath, new File(dictIndexDir, name));
						}
					}
					task.setResult(dictIndexDir.getAbsolutePath());
				} else {
					// On any error the whole dictionary folder is removed, so no partial
					// dictionary is left in outDir.
					FileUtils.deleteRecursively(dictIndexDir);
					task.fail(localError);
				}
			}
		}
		
		// Final cleanup: delete the temp folder.
		if (tempDir != null) {
			// Reached on every path unless an exception escapes run.
			FileUtils.deleteRecursively(tempDir);
		}
	}
}
