package kd.bos.bec.model;

/** Stand-in for the host platform's business event: carries its variables as text. */
public class KDBizEvent {

    private String variables;

    public String getVariables() {
        return variables;
    }

    public void setVariables(String variables) {
        this.variables = variables;
    }
}
