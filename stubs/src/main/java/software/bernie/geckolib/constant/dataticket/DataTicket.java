// Stand-in for GeckoLib's DataTicket: a typed key of animation state data.
package software.bernie.geckolib.constant.dataticket;

public record DataTicket<D>(String id, Class<? extends D> type) {
}
