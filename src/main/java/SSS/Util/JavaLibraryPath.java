package SSS.Util;

import java.io.File;
import java.lang.reflect.Field;

/**
 * Adds a folder to the native library path while the program runs, so that a later
 * System.loadLibrary finds the libraries in it.
 *
 * Java 17 reads java.library.path once, into the static final array
 * jdk.internal.loader.NativeLibraries$LibraryPaths.USER_PATHS that System.loadLibrary searches.
 * A static final field cannot be set through reflection, so the array is replaced through
 * sun.misc.Unsafe (module jdk.unsupported, open to every class: no --add-opens is needed). The
 * java.library.path property is updated too, for the libraries that read it themselves (LWJGL).
 */
public class JavaLibraryPath 
{
	public static void add(File folder) throws Exception
	{
		// The canonical path makes the same folder count once, however it was written.
		String path = folder.getCanonicalPath();
		
		Field unsafeField = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
		unsafeField.setAccessible(true);
		sun.misc.Unsafe unsafe = (sun.misc.Unsafe)unsafeField.get(null);
		
		// If this class or field is absent, the method throws before anything has changed.
		Class<?> libraryPaths = Class.forName("jdk.internal.loader.NativeLibraries$LibraryPaths");
		Field userPaths = libraryPaths.getDeclaredField("USER_PATHS");
		Object base = unsafe.staticFieldBase(userPaths);
		long offset = unsafe.staticFieldOffset(userPaths);
		
		// reading the field through Unsafe does not initialise its class: make sure it is
		Class.forName(libraryPaths.getName(), true, libraryPaths.getClassLoader());
		String[] paths = (String[])unsafe.getObjectVolatile(base, offset);
		for(String existing : paths)
		{
			// Already listed: neither the array nor the property is changed.
			if(existing.equals(path))
				return;
		}
		// A new, longer array is needed because an array's length is fixed.
		String[] newPaths = java.util.Arrays.copyOf(paths, paths.length + 1);
		newPaths[paths.length] = path;
		unsafe.putObjectVolatile(base, offset, newPaths);
		
		// The folder is appended after the existing entries, so it is searched last.
		System.setProperty("java.library.path", System.getProperty("java.library.path") + File.pathSeparator + path);
	}
}
