package unnamed;

/**
 * Who triggered a payload: a name and a trigger string, stored as given.
 */
@SuppressWarnings("unused")
public class CallerInfo {

    @cfo(a = "name") private String name;

    @cfo(a = "trigger") private String trigger;

    public CallerInfo(String name, String trigger) {
        this.name = name;
        this.trigger = trigger;
    }
}
