package dev.alnoza.dpages.util;

import java.io.File;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Utility for file system operations used by DartPages.
 *
 * <p>
 * Provides book ID validation that ensures no directory traversal
 * is possible through crafted book ID strings.
 * </p>
 */
public final class FileUtil {

    private FileUtil() {
    }

    /** Allowed characters in a book ID: letters, digits, underscore, hyphen. */
    private static final Pattern SAFE_ID_PATTERN = Pattern.compile("^[a-zA-Z0-9_-]+$");

    /**
     * Tests whether a string is a valid DartPages book ID.
     *
     * <p>
     * Valid IDs contain only: {@code a-z A-Z 0-9 _ -}<br>
     * They must be non-null, non-empty, and must not contain any
     * path traversal sequences ({@code ..}, {@code /}, {@code \}) or null characters.
     * </p>
     *
     * @param id the proposed book ID
     * @return {@code true} if the ID is safe to use as a filename
     */
    public static boolean isValidId(@Nullable String id) {
        // Whitespace-only IDs are rejected.
        if (id == null || id.trim().isEmpty())
            return false;
        // Traversal sequences are refused explicitly, apart from the character pattern below.
        if (id.contains("..") || id.contains("/") || id.contains("\\") || id.contains("\0"))
            return false;
        // matches() requires every character to be in the set. "my-book_2" passes, and "my book"
        // or "a.b" fail.
        return SAFE_ID_PATTERN.matcher(id).matches();
    }

    /**
     * Strips a {@code .yml} or {@code .yaml} extension from a filename.
     *
     * @param filename the filename to process
     * @return the filename with any yaml extension removed
     */
    @NotNull
    public static String stripExtension(@NotNull String filename) {
        // Only lowercase extensions are stripped. "a.YML" is returned unchanged.
        if (filename.endsWith(".yml")) {
            return filename.substring(0, filename.length() - 4);
        }
        if (filename.endsWith(".yaml")) {
            return filename.substring(0, filename.length() - 5);
        }
        return filename;
    }

    /**
     * Ensures that the given directory exists, creating it if necessary.
     *
     * @param directory the directory to check/create
     * @return {@code true} if the directory exists after this call
     */
    public static boolean ensureDirectory(@NotNull File directory) {
        if (!directory.exists()) {
            // mkdirs also creates missing parents and returns false if creation fails.
            return directory.mkdirs();
        }
        // Returns false if a regular file already exists under that name.
        return directory.isDirectory();
    }
}
