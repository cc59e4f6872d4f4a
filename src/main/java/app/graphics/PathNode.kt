package app.graphics

/** One command of SVG path data (as parsed by DiaryUtils.parsePathData): its letter and numbers. */
class PathNode(@JvmField var type: Char, @JvmField var params: FloatArray) {
    constructor(other: PathNode) : this(other.type, other.params.copyOf())
}
