<html>
<head><title>Configuration</title></head>
<body>
<p>The configuration has been saved.</p>
</body>
</html>
