package com.dalteria.atam.mainFragment.parking;

/**
 * Callback of the new-parking pages to NewParkingFragment, the pager that hosts them.
 */
public interface OnButtonClick {
    interface OnButtonClickListener {
        /**
         * The page to show: 0 the vehicles, 1 the position, 2 the duration.
         */
        void onButtonClicked(int page);
    }
}
