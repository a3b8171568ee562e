// Stands in for the safe-search filter of the trending searches and the configurations server:
// a text is unsafe when one of its words is listed in data/blocked-words.txt.
package stubs;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

final class SafeWords {
  private final Set<String> blocked = new HashSet<>();

  SafeWords(Path file) throws IOException {
    for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
      line = line.trim().toLowerCase(Locale.ROOT);
      if (!line.isEmpty() && !line.startsWith("#")) blocked.add(line);
    }
  }

  boolean unsafe(String text) {
    for (String word : text.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")) {
      if (blocked.contains(word)) return true;
    }
    return false;
  }
}
