package stubserver;

/** Routes of this area (to be written). */
public class AccountRoutes {

	static void register() {
	}
}
