package stubserver;

/** Routes of this area (to be written). */
public class MessageRoutes {

	static void register() {
	}
}
