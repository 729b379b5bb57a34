/*
 * Holds a single process-wide flag, which RequisicionHttpToXML sends as its printLog parameter.
 */
package solsatec;

public final class Session {

    private static Session instance = null;
    private final Boolean logParameters;

    private Session(Boolean logParameters) {
        this.logParameters = logParameters;
    }

    public static Session getInstace() {
        return instance;
    }
    
    /**
     * Only the first call creates the instance and fixes the flag; later arguments are ignored,
     * and getInstace() returns null until that first call.
     */
    public static Session getInstace(Boolean logParameters) {
        if(instance == null) { instance = new Session(logParameters);}
        return instance;
    }

    public Boolean getLogParameters() {
        return logParameters;
    }     
}
