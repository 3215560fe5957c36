/*
 * Part of the server stand-in: the game's own services - crash-report switch and upload, the
 * notice check, the engine's download list, the new version's file and the LTV login report.
 */
package standin.server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GameServer implements StandInServer.Route {

	/** What was reported to the server, for a look from a test or the start command. */
	public final List<String> reports = Collections.synchronizedList(new ArrayList<String>());

	/** The crash switch GTCrashManager asks for: "1" collects crash reports, anything else not. */
	public volatile String crashSwitch = "1";

	/** The notice: "-1" for none, else "id$address of the notice page". */
	public volatile String notice = "1$http://service.example/gtanalysis/notice.html";

	/** The engine's download list, handed back as it is. */
	public volatile String downloadList = "2$http://service.example/res/a.zip$http://service.example/res/b.zip";

	/** The new version's file (GTUpdate saves it as update.apk). */
	public static final byte[] UPDATE_FILE = new byte[4096];

	public StandInServer.Reply handle(StandInServer.Request request) throws IOException {
		StandInServer.Reply reply = answer(request);
		if (reply != null) StandInServer.print("game", request.uri.getPath() + " " + request.params(), reply);
		return reply;
	}

	private StandInServer.Reply answer(StandInServer.Request request) throws IOException {
		String path = request.uri.getPath();
		if (path.startsWith("/crashtest/")) {
			if ("POST".equals(request.method)) {
				reports.add("crash " + request.params().get("info"));
				return StandInServer.Reply.text("1");
			}
			return StandInServer.Reply.text(crashSwitch);
		}
		if (path.startsWith("/gtanalysis/new_notice.php")) {
			return StandInServer.Reply.text(notice);
		}
		if (path.startsWith("/gtanalysis/download_list.php")) {
			return StandInServer.Reply.text(downloadList);
		}
		if (path.startsWith("/update/") && path.endsWith(".apk")) {
			return new StandInServer.Reply(200, "application/vnd.android.package-archive", UPDATE_FILE);
		}
		if (path.startsWith("/ltv/")) {
			reports.add("ltv login " + request.params().get("imei"));
			return StandInServer.Reply.text("1");
		}
		return null;
	}
}
