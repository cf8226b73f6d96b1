/*
 * Holds an arbitrary payload object and an int action code, both set by the constructor and
 * exposed through two getters.
 */
package unnamed;

public class ActionResult {

	private Object payload;
	private int action;
	
	/**
	 * The no-argument form leaves the payload null and the action 0.
	 */
	public ActionResult(){}
	
	public ActionResult(Object payload, int action){
		this.payload = payload;
		this.action = action;
	}
	
	public Object getObject(){
		return payload;
	}
	
	public int getAction(){
		return action;
	}
}
