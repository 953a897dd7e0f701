package stubserver;

/** Routes of this area (to be written). */
public class TableRoutes {

	static void register() {
	}
}
