// Stand-in for the backup server, which can't be had: the help menu and its texts (cmdID=3), read
// from help.txt, where each "# " line opens an entry and the lines below it are its text. Without
// a key it lists the entries; key n (1-based) gives entry n's text; an unknown key is an error.
package backupserver;

import java.util.ArrayList;
import java.util.List;

public class HelpCommand implements Command {

	@Override
	public String handle(BackupServer server, Request r) throws Exception {
		List<String> titles = new ArrayList<String>();
		List<StringBuilder> texts = new ArrayList<StringBuilder>();
		for (String line : server.data("help.txt").split("\r?\n")) {
			if (line.startsWith("# ")) {
				titles.add(line.substring(2).trim());
				texts.add(new StringBuilder());
			} else if (!texts.isEmpty()) {
				texts.get(texts.size() - 1).append(line).append('\n');
			}
		}
		String key = r.param("key");
		StringBuilder out = new StringBuilder("<response><status>");
		if (key == null) {
			out.append("0</status>");
			for (String title : titles) out.append("<item>").append(BackupServer.xml(title)).append("</item>");
		} else if (key.matches("\\d{1,9}") && Integer.parseInt(key) >= 1 && Integer.parseInt(key) <= titles.size()) {
			out.append("0</status><text>").append(BackupServer.xml(texts.get(Integer.parseInt(key) - 1).toString().trim())).append("</text>");
		} else {
			out.append("1</status><message>unknown help key ").append(BackupServer.xml(key)).append("</message>");
		}
		return out.append("</response>").toString();
	}
}
