# Makes the tiny test models (needs Debian's python3-onnx): background.onnx gives as mask the mean
# of the three channels, clip_image.onnx the mean of each channel as a 3-long embedding.
import onnx
from onnx import TensorProto, helper


def save(name, reduce_axes, keepdims, output_shape):
    node = helper.make_node("ReduceMean", ["input"], ["output"], axes=reduce_axes, keepdims=keepdims)
    graph = helper.make_graph(
        [node], name,
        [helper.make_tensor_value_info("input", TensorProto.FLOAT, [1, 3, "h", "w"])],
        [helper.make_tensor_value_info("output", TensorProto.FLOAT, output_shape)])
    model = helper.make_model(graph, opset_imports=[helper.make_opsetid("", 13)])
    model.ir_version = 7
    onnx.checker.check_model(model)
    onnx.save(model, name + ".onnx")


save("background", [1], 1, [1, 1, "h", "w"])
save("clip_image", [2, 3], 0, [1, 3])
