package unnamed;

/**
 * A row of an ItemAdapter list.
 */
public class ListItem {
}
