/*
 * Part of the server stand-in: the game's own services - crash-report switch and upload, the
 * notice check and the LTV login report.
 */
package standin.server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GameServer implements StandInServer.Route {

	/** What was reported to the server, for a look from a test or the start command. */
	public final List<String> reports = new ArrayList<String>();

	public StandInServer.Reply handle(StandInServer.Request request) throws IOException {
		String path = request.uri.getPath();
		if (path.startsWith("/crashtest/")) {
			if ("POST".equals(request.method)) {
				reports.add("crash " + request.params().get("info"));
				return StandInServer.Reply.text("1");
			}
			return StandInServer.Reply.text("0");
		}
		if (path.startsWith("/gtanalysis/new_notice.php")) {
			return StandInServer.Reply.text("0");
		}
		if (path.startsWith("/ltv/")) {
			reports.add("ltv login " + request.params().get("imei"));
			return StandInServer.Reply.text("1");
		}
		return null;
	}
}
