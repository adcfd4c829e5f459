<html>
<head><title>Unsupported browser</title></head>
<body>
<p>This browser is not supported. Please use Internet Explorer.</p>
</body>
</html>
