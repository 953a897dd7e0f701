package stubserver;

/** Routes of this area (to be written). */
public class ContactRoutes {

	static void register() {
	}
}
