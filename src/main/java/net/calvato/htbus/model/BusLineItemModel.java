package net.calvato.htbus.model;

import java.io.Serializable;

/**
 * A saved bus line, kept in ACache by the station detail screen and listed by StationCollectAdapter.
 */
public class BusLineItemModel implements Serializable {
    /**
     * Fixed so copies already stored in ACache still deserialize after compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    private String lineId;
    private String lineNumber;
    private String start;
    private String end;

    public BusLineItemModel(String lineId, String lineNumber, String start, String end) {
        this.lineId = lineId;
        this.lineNumber = lineNumber;
        this.start = start;
        this.end = end;
    }

    public String getLineNumber() {
        return lineNumber;
    }

    public String getStart() {
        return start;
    }

    public String getEnd() {
        return end;
    }

    /**
     * Same line id means the same line, so a line already saved is not added twice.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof BusLineItemModel)) {
            return false;
        }
        BusLineItemModel other = (BusLineItemModel) o;
        // Only lineId counts: two items with null ids are equal, and the number and terminals are
        // ignored.
        return lineId == null ? other.lineId == null : lineId.equals(other.lineId);
    }

    @Override
    public int hashCode() {
        // Kept in step with equals: the same lineId always gives the same hash.
        return lineId == null ? 0 : lineId.hashCode();
    }
}
