// Stand-in for the CIFS shares a gateway opens for the console (IRemoteShareFolderService.validateCIFS).
// It answers from a shares file, one share a line: path, account ([domain\]user) and password,
// separated by blanks; lines beginning with # are skipped.
package standin;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class CifsShareHost {

    /** No share of that name. */
    public static final long BAD_NET_NAME = 67;

    /** Unknown account or wrong password. */
    public static final long LOGON_FAILURE = 1326;

    private final Path sharesFile;

    public CifsShareHost(Path sharesFile) {
        this.sharesFile = sharesFile;
    }

    /** Opens the share as the account: 0, BAD_NET_NAME or LOGON_FAILURE. */
    public long open(String path, String domain, String username, String password) {
        String account = domain.isEmpty() ? username : domain + "\\" + username;
        long result = BAD_NET_NAME;
        try {
            for (String line : Files.readAllLines(sharesFile, StandardCharsets.UTF_8)) {
                String[] share = line.trim().split("\\s+", 3);
                if (share[0].startsWith("#") || share.length < 3 || !share[0].equalsIgnoreCase(path)) {
                    continue;
                }
                if (share[1].equalsIgnoreCase(account) && share[2].equals(password)) {
                    return 0;
                }
                result = LOGON_FAILURE;
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return result;
    }
}
