package me.angrybyte.circularslider;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int angle = 0x7f040030;
        public static final int border_color = 0x7f04005f;
        public static final int border_gradient_colors = 0x7f040060;
        public static final int border_thickness = 0x7f040061;
        public static final int start_angle = 0x7f040312;
        public static final int thumb_color = 0x7f040372;
        public static final int thumb_image = 0x7f040373;
        public static final int thumb_size = 0x7f040374;

        private attr() {
        }
    }

    public static final class id {
        public static final int circular = 0x7f0800a9;

        private id() {
        }
    }

    public static final class layout {
        public static final int demo_slider = 0x7f0b0067;

        private layout() {
        }
    }

    public static final class string {
        public static final int app_name = 0x7f0f002d;

        private string() {
        }
    }

    public static final class styleable {
        public static final int[] CircularSlider = {0x7f040030, 0x7f04005f,
                0x7f040060, 0x7f040061, 0x7f040312, 0x7f040372, 0x7f040373,
                0x7f040374};
        public static final int CircularSlider_angle = 0;
        public static final int CircularSlider_border_color = 1;
        public static final int CircularSlider_border_gradient_colors = 2;
        public static final int CircularSlider_border_thickness = 3;
        public static final int CircularSlider_start_angle = 4;
        public static final int CircularSlider_thumb_color = 5;
        public static final int CircularSlider_thumb_image = 6;
        public static final int CircularSlider_thumb_size = 7;

        private styleable() {
        }
    }
}
