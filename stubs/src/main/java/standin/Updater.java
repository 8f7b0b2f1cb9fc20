// Stand-in for the vendor's updater: waits for the IDE's process to end, then puts the unpacked
// version in place of the install folder's files. Arguments: the IDE's pid, the unpacked version's
// folder, the install folder, the current version and the new one.
package standin;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class Updater {

    public static void main(String[] args) throws Exception {
        ProcessHandle.of(Long.parseLong(args[0])).ifPresent(ide -> ide.onExit().join());
        Path source = Paths.get(args[1]);
        Path target = Paths.get(args[2]);
        List<Path> files;
        try (Stream<Path> walk = Files.walk(source)) {
            files = walk.collect(Collectors.toList());
        }
        for (Path file : files) {
            Path destination = target.resolve(source.relativize(file).toString());
            if (Files.isDirectory(file)) {
                Files.createDirectories(destination);
            } else {
                Files.copy(file, destination, StandardCopyOption.REPLACE_EXISTING);
            }
        }
        files.sort(Comparator.reverseOrder());
        for (Path file : files) {
            Files.delete(file);
        }
        System.out.println("Updater: " + target + " updated from " + args[3] + " to " + args[4]);
    }
}
