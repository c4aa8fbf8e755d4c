package web;

/**
 * A web view of the host as the screen holds it; the screen detaches its views by clearing their
 * client (the object that receives the view's page and link events).
 */
public interface WebPane {
	void setClient(Object client);
}
