<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>流程设计器</title>
</head>
<body>
<h3>流程设计器</h3>
<table>
  <tr><td>流程ID</td><td id="id">${id!}</td></tr>
  <tr><td>流程类型</td><td id="typeid">${typeid!}</td></tr>
  <tr><td>租户</td><td id="tenantId">${tenantId!}</td></tr>
  <tr><td>应用</td><td id="lowAppId">${lowAppId!}</td></tr>
  <tr><td>域名</td><td id="domianURL">${domianURL!}</td></tr>
</table>
</body>
</html>
