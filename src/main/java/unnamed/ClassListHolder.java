/*
 * Holds a list of BaseDriverActivity subclasses passed in at construction and returns that same
 * list reference.
 */
package unnamed;

import java.util.List;

public class ClassListHolder {

    List<Class <? extends BaseDriverActivity>> classes;

    public ClassListHolder (List <Class<? extends BaseDriverActivity>> classesList) {
        this.classes = classesList;
    }

    public List <Class<? extends BaseDriverActivity>> getClassList() {
        return classes;
    }
}
