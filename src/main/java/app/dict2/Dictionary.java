/*
 * Represents one dictionary on disk: a directory holding Main.props, Keys.index and one Vol-N
 * subdirectory per volume, each opened as a DictionaryIndex. open checks that the expected files
 * exist and then builds an instance from Main.props. loadProperties copies that file's properties
 * into public fields, and toProperties writes them back under the same keys. A lookup walks the
 * volumes in order and renders the first hit through the DictionaryFormat named by contentFormat.
 * Instances compare and hash by identifier, and keepOpen decides whether close and isValid touch
 * the volumes at all.
 */
package app.dict2;

import com.cyrezo.fora.core.CorruptedException;
import com.cyrezo.fora.kernel.FDLibrary;
import app.disk.XmlDict;
import app.files2.FileUtils;
import app.dict3.DictionaryFormat;
import app.dict3.RenderContext;
import app.dict.DictionaryIndex;
import app.dict.SearchResult;
import app.ui.DictionaryScreen;
import util.Importer;

import java.io.Closeable;
import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Locale;

public class Dictionary implements Importer, Closeable
{
	/**
	 * Stays -1 until loadProperties reads an Identifier, and -1 is also the default when
	 * Main.props has none.
	 */
	protected long identifier = -1;
	public String description, name;
	
	public Locale sourceLocale, targetLocale;
	public int volumeCount;
	public String contentFormat;
	public int articleCount;
	
	/**
	 * One index per volume; index i is built for directory Vol-(i+1) beside the main file.
	 */
	private DictionaryIndex[] volumes;
	private File file;
	/**
	 * True only when the caller asked for it and volumeCount is at most 10; isValid and close act
	 * on the volumes only when it is set.
	 */
	private boolean keepOpen;
	
	/**
	 * Filled on demand by getStorage and then cached.
	 */
	private DictionaryFormat storage = null;
	
	
	/**
	 * file is the Main.props file, not the directory. Properties must load before the volumes
	 * array is sized, because its length comes from volumeCount; if parsing fails before
	 * VolumeCount is reached, volumeCount keeps its default 0 and no volumes are created.
	 */
	public Dictionary(File file, boolean keepOpen)
	{
		this.file = file;
		this.keepOpen = keepOpen;
		loadProperties(XmlDict.fromFile(file));
		
		// pokud je nì pøíliš mnoho svazkù, tak je vždy zavøít
		this.keepOpen = keepOpen && volumeCount <= 10;

		this.volumes = new DictionaryIndex[volumeCount];
		for (int vol = 0; vol < this.volumes.length; vol++) {
			// With volumeCount 3 this creates indexes for Vol-1, Vol-2 and Vol-3, each given the
			// possibly reduced keepOpen flag.
			volumes[vol] = new DictionaryIndex(new File(file.getParentFile(), "Vol-" + (vol + 1)).getAbsolutePath(), this.keepOpen);
		}
	}

	


	/**
	 * Looks the key up in the volumes of the dictionary.
	 * 
	 * @return the formatted result line followed by the rendered entry, or
	 *         null if no volume contains the key
	 */
	public static String renderText(Dictionary d, String key, RenderContext ctx)
	{
		// Volumes are tried in order and the first non-null lookup wins, so a key present in both
		// Vol-1 and Vol-2 is rendered from Vol-1.
		DictionaryIndex[] volumes = d.getVolumes();
		for (int i = 0; i < volumes.length; i++) {
			SearchResult sr = volumes[i].lookup(new String[] {key}, 1);
			if (sr != null) {
				String key2 = sr.key;
				// The key found by the lookup, sr.key, is passed to both the result line and the
				// renderer instead of the requested key.
				String result = DictionaryManager.formatResultLine(d.getStorage(), ctx, key2) + d.getStorage().render(key2, sr.data, ctx);
				return result;
			}
		}
		return null;
	}
	
	/**
	 * Ensures that a dictionary placed in specified dir will be recognized as
	 * such. Throws CorruptedException on error.
	 * 
	 * @return the Dictionary instance
	 */
	public static Dictionary open(String file)
	{
		// file is the dictionary directory; its last path element prefixes every error message,
		// for example "mydict: Keys.index file missing".
		String prefix = new File(file).getName() + ": ";

		// Main.props soubor

		File mainProps = new File(file, "Main.props");
		if (!mainProps.isFile())
		{
			throw new CorruptedException(prefix + "Main.props file missing");
		}
		// VolumeCount defaults to 1 when absent; a non-numeric value makes Integer.parseInt throw
		// NumberFormatException.
		int volumeCount = Integer.parseInt(XmlDict.fromFile(mainProps).getString("VolumeCount", "1"));

		// kontrola souborù
		
		for (int vol = 0; vol < volumeCount; vol++) {
			File volDir = new File(file, "Vol-" + (vol + 1));
			
			File packedIndex = new File(volDir, "dict.index");
			File packedFile = new File(volDir, "dict.data");
			File packedFileDz = new File(volDir, "dict.data.dz");
			// Each volume needs its index plus the data file in either plain or .dz form; either
			// form passes the check.
			if (!packedIndex.isFile() || (!packedFile.isFile() && !packedFileDz.isFile()))
			{
				throw new CorruptedException(prefix + "dict.index/dict.data files missing (in " + volDir.getName() + ")");
			}
			
			// rozšíøení
			File extIndex = new File(volDir, "ext.index");
			File extData = new File(volDir, "ext.data");
			File extDataDz = new File(volDir, "ext.data.dz");
			// The extension pair follows the same rule as the main pair: the index is required,
			// and either form of the data file is enough.
			if (!extIndex.isFile() || (!extData.isFile() && !extDataDz.isFile()))
			{
				throw new CorruptedException(prefix + "ext.index/ext.data files missing (in " + volDir.getName() + ")");
			}
		}

		// kniha klíèù
		
		File keysFile = new File(file, "Keys.index");
		// Keys.index is the last check; once it passes, the instance is built from Main.props with
		// keepOpen false.
		if (!keysFile.isFile())
		{
			throw new CorruptedException(prefix + "Keys.index file missing");
		}
		
		// vracíme novou instanci

		return new Dictionary(mainProps, false);
	}

	/**
	 * Rewrites only the Identifier entry of the given Main.props, keeps its other entries and
	 * saves the file in place; instances already loaded keep their old identifier.
	 */
	public static void assignNewIdentifier(File mainPropsFile)
	{
		// load
		XmlDict xDict = XmlDict.fromFile(mainPropsFile);

		// modify
		xDict.putString("Identifier", String.valueOf(randomIdentifier()));

		// save
		XmlDict.save(mainPropsFile, xDict);
	}



	/**
	 * Linear scan that returns the first dictionary whose identifier matches, or null when none
	 * does or the array is empty.
	 */
	public static Dictionary find(Dictionary[] fromDicts, long identifier)
	{
		for (int i = 0; i < fromDicts.length; i++)
		{
			if (fromDicts[i].getIdentifier() == identifier)
			{
				return fromDicts[i];
			}
		}
		return null;
	}
	


	/**
	 * Orders by source language and then name, or by name and then source
	 * language. Only the primary criterion is reversed when descending.
	 */
	public static Comparator comparator(final boolean language, final boolean descending)
	{
		// Each criterion is reduced to -1, 0 or +1 before it is negated. Example with language and
		// descending set: sources de and en compare to -1, which is negated to +1, so en sorts
		// first; equal languages fall back to ascending name order.
		return new Comparator()
		{
			private int compareLanguages(Dictionary f1, Dictionary f2)
			{
				// Compares language codes only, so locales that differ just in country or variant
				// tie.
				int result = f1.sourceLocale.getLanguage().compareTo(f2.sourceLocale.getLanguage());
				return result < 0 ? -1 : result > 0 ? +1 : 0;
			}
			
			public int compareDicts(Dictionary f1, Dictionary f2)
			{
				if (language)
				{
					int d;

					// languages, then names
					d = compareLanguages(f1, f2);
					d = d < 0 ? -1 : d > 0 ? +1 : 0;
					if (d != 0)
					{
						return descending ? -d : d;
					}
					
					return f1.getName().compareTo(f2.getName()); // equality possible
				}
				else
				{
					// names, then languages
					
					int d = f1.getName().compareTo(f2.getName());
					d = d < 0 ? -1 : d > 0 ? +1 : 0;
					if (d != 0)
					{
						return descending ? -d : d;
					}
					
					return compareLanguages(f1, f2); // equality possible
				}
			}

			public int compare(Object o1, Object o2)
			{
				return compareDicts((Dictionary)o1, (Dictionary)o2);
			}
		};
	}

	public static int randomIdentifier()
	{
		return Math.abs(FDLibrary.getRandom().nextInt());
	}
	
	public int getVolumeCount()
	{
		return volumeCount;
	}


	public boolean isValid()
	{
		// When volumes are not kept open they are not checked, and the dictionary counts as valid.
		if (this.keepOpen) {
			for (int i = 0; i < volumes.length; i++)
			{
				if (!volumes[i].isUsable())
				{
					return false;
				}
			}
		}
		return true;
	}

	public boolean loadProperties(XmlDict mainProperties)
	{
		// Every property has a default when absent, but Identifier, VolumeCount and ArticleCount
		// must parse as numbers. Any exception is logged and turned into false; fields parsed
		// before the failure keep their new values and the rest keep their old ones.
		try
		{
			identifier = Long.parseLong(mainProperties.getStringOrDefault("Identifier", "-1"));
			name = mainProperties.getStringOrDefault("Name", DictionaryScreen.getInstance().getString("no_name"));
			description = mainProperties.getStringOrDefault("Description", "");
			sourceLocale = new Locale(mainProperties.getStringOrDefault("SourceLanguage", "en"));
			targetLocale = new Locale(mainProperties.getStringOrDefault("TargetLanguage", "en"));
			volumeCount = Integer.parseInt(mainProperties.getStringOrDefault("VolumeCount", "1"));
			contentFormat = mainProperties.getStringOrDefault("ContentFormat", "Text");
			articleCount = Integer.parseInt(mainProperties.getStringOrDefault("ArticleCount", "0"));
			return true;
		}
		catch (Exception e)
		{
			FDLibrary.logThrowable(e);
			return false;
		}
	}
	
	public String getLanguagePair()
	{
		return sourceLocale.getLanguage() + " > " + targetLocale.getLanguage();
	}
	
	/**
	 * Writes the same eight keys that loadProperties reads, with each locale reduced to its
	 * language code.
	 */
	public XmlDict toProperties()
	{
		XmlDict props = new XmlDict();
		props.putStringValue("Identifier", String.valueOf(identifier));
		props.putStringValue("Name", name);
		props.putStringValue("Description", description);
		props.putStringValue("SourceLanguage", sourceLocale.getLanguage());
		props.putStringValue("TargetLanguage", targetLocale.getLanguage());
		props.putStringValue("VolumeCount", String.valueOf(volumeCount));
		props.putStringValue("ContentFormat", contentFormat);
		props.putStringValue("ArticleCount", String.valueOf(articleCount));
		return props;
	}

	/**
	 * Destroys all volumes and deletes the dictionary directory.
	 */
	public void delete()
	{
		// Every volume is destroyed first, then the whole directory holding the main file is
		// deleted recursively.
		for (int vol = 0; vol < volumes.length; vol++) {
			volumes[vol].destroy();
		}
		
		// smazat samotné soubory
		
		FileUtils.deleteRecursively(getDirectory());
	}

	public void close()
	{
		// Only kept-open volumes are closed; otherwise close does nothing.
		if (this.keepOpen) {
			for (int i = 0; i < volumes.length; i++) {
				volumes[i].close();
			}
		}
	}


	public boolean hasFullText()
	{
		// Every volume directory must contain all of DictionaryIndex.textFileNames; with zero
		// volumes the result is true.
		for (int i = 0; i < volumes.length; i++) {
			if (!DictionaryIndex.filesExist(volumes[i].getDictIndexFile().getParent(), DictionaryIndex.textFileNames))
			{
				return false;
			}
		}
		
		return true;
	}

	/**
	 * Equality is by identifier alone, so two instances loaded from the same Main.props are equal,
	 * and so are any two that both hold the default -1.
	 */
	public boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		else if (obj != null && this.getClass() == obj.getClass())
		{
			Dictionary other = (Dictionary) obj;
			return getIdentifier() == other.getIdentifier();
		}
		else
		{
			return false;
		}

	}

	public int getArticleCount()
	{
		return articleCount;
	}


	public int hashCode()
	{
		// Folds the 64-bit identifier into an int by XORing its halves, as Long.hashCode does; the
		// default -1 gives 0xFFFFFFFF00000000, which casts to 0.
		return (int) (identifier ^ (identifier >>> 32));
	}

	/**
	 * Returns the data files that exist in the volume directories.
	 */
	public File[] getUncompressedFiles()
	{
		// Only the plain names are checked, so .dz files are never listed; the list starts with
		// room for three files per volume.
		String[] dataNames = {
				"dict.data",
				"ext.data",
				"text.data"
				};
		
		ArrayList list = new ArrayList(3 * volumes.length);
		for (int i = 0; i < volumes.length; i++) {
			for (int j = 0; j < dataNames.length; j++) {
				File f = new File(volumes[i].getDictIndexFile().getParentFile(), dataNames[j]);
				if (f.isFile()) {
					list.add(f);
				}
			}
		}
		
		return (File[]) list.toArray(new File[0]);
	}

	public DictionaryIndex[] getVolumes()
	{
		return volumes;
	}

	public String getDescription()
	{
		return description;
	}

	public String getTitle(boolean languages)
	{
		return languages ? (name + " - " + getLanguagePair()) : name;
	}

	public DictionaryFormat getStorage()
	{
		// Cached after the first call, so changing contentFormat later does not change the format
		// used.
		if (storage == null) {
			storage = DictionaryFormat.forName(contentFormat);
		}
		return storage;
	}
	
	public long getIdentifier()
	{
		return identifier;
	}

	public long getId()
	{
		return identifier;
	}
	
	public File getKeysFile()
	{
		// Keys.index sits in the dictionary directory beside Main.props, where open requires it.
		return new File(getDirectory(), "Keys.index");
	}
	
	public Locale[] getLocales()
	{
		return new Locale[]{sourceLocale, targetLocale};
	}
	
	public File getMainFile()
	{
		return file;
	}
	
	public String getName()
	{
		return name;
	}

	public File getDirectory()
	{
		// The dictionary directory is the parent of Main.props.
		return file.getParentFile();
	}
}
