package stubserver;

/** Routes of this area (to be written). */
public class NoticeRoutes {

	static void register() {
	}
}
