package ir.Branerex.App.modules.hotel;

/**
 * The foreign hotel search form, as HotelSearchFragment implements it. It declares no calls of its
 * own.
 */
public interface HotelSearchView {
}
