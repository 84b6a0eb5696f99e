/*
 * Builds the camera matrix as the world matrix times a tilted view times a fixed backward and
 * downward offset.
 */
package unnamed;

final class Camera extends Matrix3 {

    private Matrix3 scratch = new Matrix3();
    private Matrix3 view = new Matrix3();

    private Matrix3 offset = new Matrix3();

    Camera() {
        view.rotateX(35);
        offset.m23 = -1500;
        offset.m13 = -200;
    }

    final void tilt(int angle) {
        view.rotateX(angle);
    }

    final void update(Matrix3 world) {
        // The order is world, then view tilt, then offset; update must be called whenever the
        // world or tilt changes.
        scratch.multiply(world, view);
        multiply(scratch, offset);
    }
}
