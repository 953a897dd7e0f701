package stubserver;

/** Registers every area's routes with the server. */
public class Routes {

	static void registerAll() {
	}
}
